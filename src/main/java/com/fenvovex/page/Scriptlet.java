package com.fenvovex.page;

import net.sf.jasperreports.engine.JRDefaultScriptlet;

/**
 * Base of the report scriptlets. A report that names a scriptlet class extending this one gets
 * its hooks called while it is filled; the hooks do nothing unless a subclass overrides them.
 */
public class Scriptlet extends JRDefaultScriptlet {
}
