/*
 * Empty plugin interface that the Excel API and data classes share.
 */
package com.excel;

import net.xeoh.plugins.base.Plugin;

public interface ExcelCore extends Plugin {	
}
