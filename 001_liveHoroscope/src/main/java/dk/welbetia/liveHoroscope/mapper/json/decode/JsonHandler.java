/*
 * Callback interface that receives parse events in document order: document bounds, object and
 * array bounds, field names, and scalar values, with numbers passed as their raw text.
 */
package dk.welbetia.liveHoroscope.mapper.json.decode;

public interface JsonHandler {
    void startDocument();
    void endDocument();
    
    void startObject();
    void endObject();
    void objectField(String name);
    
    void startArray();
    void endArray();
    
    void nullValue();
    void booleanValue(boolean value);
    void numberValue(String text);
    void textValue(String text);
}
