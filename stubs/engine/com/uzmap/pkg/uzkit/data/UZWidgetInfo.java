// Stands in for the module engine's widget description: not the engine's code. It holds the
// widget's folder, which widget:// paths name.
package com.uzmap.pkg.uzkit.data;

public class UZWidgetInfo {

	public final String folder;

	public UZWidgetInfo(String folder) {
		this.folder = folder;
	}
}
