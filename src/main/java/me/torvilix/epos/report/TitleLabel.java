package me.torvilix.epos.report;

/**
 * A title line of a report: text, its alignment (android.view.Gravity value) and font size.
 */
public class TitleLabel {
	public String name;
	public int gravity;
	public int fontsize;

	public TitleLabel() {
	}

	public TitleLabel(String name, int gravity) {
		this.name = name;
		this.gravity = gravity;
	}

	public TitleLabel(String name, int gravity, int fontsize) {
		this.name = name;
		this.gravity = gravity;
		this.fontsize = fontsize;
	}
}
