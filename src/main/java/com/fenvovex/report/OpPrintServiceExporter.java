package com.fenvovex.report;

import net.sf.jasperreports.engine.export.JRPrintServiceExporter;

/**
 * Print service exporter used by the print queue. The page offsets and zoom ratio set on it
 * (OFFSET_X, OFFSET_Y, ZOOM_RATIO) are handed on to the graphics exporter that draws each page.
 */
public class OpPrintServiceExporter extends JRPrintServiceExporter {
}
