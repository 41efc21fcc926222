#!/bin/sh
# Stand-in printer for the Udskriv (print) menu: starts Debian's CUPS scheduler (cupsd) unless it runs, and
# sets up a cups-pdf queue "PDF" as the default printer, which Java finds through its CUPS support (javax.print).
# cups-pdf writes each job as a PDF into ~/PDF of the user who prints (Out in /etc/cups/cups-pdf.conf).
# Java hands each job to /usr/bin/lpr. Installs nothing (needs Debian's cups, cups-bsd for lpr, and
# printer-driver-cups-pdf); run it as root; safe to run again.
set -e
pgrep -x cupsd >/dev/null || cupsd
i=0
until lpstat -r 2>/dev/null | grep -q "is running"; do
	i=$((i + 1)); [ $i -gt 50 ] && { echo "cupsd does not answer" >&2; exit 1; }
	sleep 0.2
done
lpstat -p PDF >/dev/null 2>&1 || lpadmin -p PDF -E -v cups-pdf:/ -m lsb/usr/cups-pdf/CUPS-PDF_opt.ppd
lpadmin -d PDF
cupsenable PDF
cupsaccept PDF
lpstat -d
