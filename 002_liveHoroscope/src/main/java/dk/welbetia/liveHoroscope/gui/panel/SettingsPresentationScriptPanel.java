/*
 * Builds a settings form that shows and edits the main presentation script. Each row pairs a label
 * with a check box or combo box, seeded from the document's current content when the panel is
 * built. When the user changes a control, its listener reads the document's current
 * PresentationScript, derives a new one through the matching with-method, and passes it to
 * setContent. The panel keeps no copy of the settings itself; the document is the shared state,
 * and every control reads from and writes to it alone.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;
import dk.welbetia.liveHoroscope.script.PresentationScript;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SettingsPresentationScriptPanel extends JPanel 
{
  private static final long serialVersionUID = 1L;
  private JCheckBox showHouseCheckBox = new JCheckBox();
  private JCheckBox showEsotericHouseCheckBox = new JCheckBox();
  private JCheckBox showHouseWaterMarkCheckBox = new JCheckBox();
  /**
   * Offers every RulerLevel constant in declaration order; the box is not editable, so only those
   * constants can be picked.
   */
  private JComboBox<RulerLevel> esotericHouseLevelComboBox = new JComboBox<>(RulerLevel.values());
  private JCheckBox showAspectsCheckBox = new JCheckBox();
  private JCheckBox showDashedAspectsCheckBox = new JCheckBox();
  private JCheckBox showTwoSignRayTrianglesBox = new JCheckBox();
  private JCheckBox showConstellations = new JCheckBox();
  private JComboBox<Gravity> gravityComboBox = new JComboBox<>(Gravity.values());

  /**
   * Resolved once, after the JPanel super constructor returns and before the constructor body
   * runs. LiveHoroscope.getInstance must already supply the main presentation document at that
   * point, and the panel stays bound to that document object afterwards.
   */
  private Document<PresentationScript> presentationScriptDocument = 
      LiveHoroscope.getInstance().getMainPresentationScriptDocument();
  
  public SettingsPresentationScriptPanel() 
  {
    super(new GridBagLayout());
    // One constraints object is reused for every cell. GridBagLayout copies the constraints on
    // add, so later changes to gridx and gridy do not move components already placed.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,3,0,3);
    
    // Rows run down gridy from 0, with the label in column 0 and its control in column 1; each
    // block below resets gridx to 0 and then steps it to 1.
    gbc.gridy = 0;
    gbc.gridx = 0;
    add(new JLabel("Vis Huse: "), gbc);
    gbc.gridx++;
    add(showHouseCheckBox, gbc);
    // The box is seeded before its listener is attached. setSelected on a check box fires no
    // ActionEvent, so seeding never writes back into the document.
    showHouseCheckBox.setSelected(presentationScriptDocument.getContent().getShowHouses());
    showHouseCheckBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent ev)
      {
        boolean checked = showHouseCheckBox.isSelected();
        // The content is read at event time, not cached, so this toggle builds on whatever other
        // rows or code stored last instead of overwriting them with a stale script.
        presentationScriptDocument.setContent(
            presentationScriptDocument.getContent().withShowHouses(checked));
      }
    });
    
    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Vis Esoteriske Huse: "), gbc);
    gbc.gridx++;
    add(showEsotericHouseCheckBox, gbc);
    showEsotericHouseCheckBox.setSelected(presentationScriptDocument.getContent().getEsotericHouses());
    showEsotericHouseCheckBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        boolean checked = showEsotericHouseCheckBox.isSelected();
        presentationScriptDocument.setContent(
            presentationScriptDocument.getContent().withEsotericHouses(checked));
      }
    });
    
    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Vis hus nummer: "), gbc);
    gbc.gridx++;
    add(showHouseWaterMarkCheckBox, gbc);
    showHouseWaterMarkCheckBox.setSelected(presentationScriptDocument.getContent().getShowHouseWatermark());
    showHouseWaterMarkCheckBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        boolean checked = showHouseWaterMarkCheckBox.isSelected();
        presentationScriptDocument.setContent(
            presentationScriptDocument.getContent().withShowHouseWatermark(checked));
      }
    });

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Hus nummer type: "), gbc);
    gbc.gridx++;
    add(esotericHouseLevelComboBox, gbc);
    RulerLevel rulerLevel = presentationScriptDocument.getContent().getHouseWatermarkRulerLevel();
    // Order matters for combo boxes: JComboBox fires an ActionEvent on setSelectedItem.
    // Registering the listener afterwards keeps construction from calling setContent with the
    // value it just read.
    esotericHouseLevelComboBox.setSelectedItem(rulerLevel);
    esotericHouseLevelComboBox.addActionListener(new ActionListener() 
    {
      @Override
      public void actionPerformed(ActionEvent e) 
      {
        // Taking the item at the selected index yields a typed RulerLevel without casting
        // getSelectedItem.
        RulerLevel rulerLevel = 
            esotericHouseLevelComboBox.getItemAt(esotericHouseLevelComboBox.getSelectedIndex());
        presentationScriptDocument.setContent(
            presentationScriptDocument.getContent().withHouseWatermarkRulerLevel(rulerLevel));
      }
    });

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Vis aspekter: "), gbc);
    gbc.gridx++;
    add(showAspectsCheckBox, gbc);
    showAspectsCheckBox.setSelected(presentationScriptDocument.getContent().getShowAspects());
    showAspectsCheckBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        boolean checked = showAspectsCheckBox.isSelected();
        presentationScriptDocument.setContent(
            presentationScriptDocument.getContent().withShowAspects(checked));
      }
    });
    
    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Vis stiplede aspekter: "), gbc);
    gbc.gridx++;
    add(showDashedAspectsCheckBox, gbc);
    showDashedAspectsCheckBox.setSelected(presentationScriptDocument.getContent().getShowDashedAspects());
    showDashedAspectsCheckBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        boolean checked = showDashedAspectsCheckBox.isSelected();
        presentationScriptDocument.setContent(
            presentationScriptDocument.getContent().withShowDashedAspects(checked));
      }
    });
    
    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Vis haltende triangler: "), gbc);
    gbc.gridx++;
    add(showTwoSignRayTrianglesBox, gbc);
    showTwoSignRayTrianglesBox.setSelected(presentationScriptDocument.getContent().getShowTwoSignRayTriangles());
    showTwoSignRayTrianglesBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        boolean checked = showTwoSignRayTrianglesBox.isSelected();
        presentationScriptDocument.setContent(
            presentationScriptDocument.getContent().withShowTwoSignRayTriangles(checked));
      }
    });

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Vis konstellationer: "), gbc);
    gbc.gridx++;
    add(showConstellations, gbc);
    showConstellations.setSelected(presentationScriptDocument.getContent().getShowConstellations());
    showConstellations.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        boolean checked = showConstellations.isSelected();
        presentationScriptDocument.setContent(
            presentationScriptDocument.getContent().withShowConstellations(checked));
      }
    });
    
    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Retning af planeter: "), gbc);
    gbc.gridx++;
    add(gravityComboBox, gbc);
    // As with the ruler level box, the selection is set before the listener exists, so loading the
    // stored Gravity causes no write.
    gravityComboBox.setSelectedItem(presentationScriptDocument.getContent().getGravity());
    gravityComboBox.addActionListener(new ActionListener() 
    {
      @Override
      public void actionPerformed(ActionEvent e) 
      {
        Gravity gravity = 
            gravityComboBox.getItemAt(gravityComboBox.getSelectedIndex());
        presentationScriptDocument.setContent(
            presentationScriptDocument.getContent().withGravity(gravity));
      }
    });
  }
  
  /**
   * Capping the maximum at the preferred size keeps layouts that respect maximum sizes, such as
   * BoxLayout, from stretching the form beyond what its rows need.
   */
  @Override
  public Dimension getMaximumSize()
  {
    return getPreferredSize();
  }

}
