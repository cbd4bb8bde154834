package net.gardelor.layout;

/**
 * Where XYLayout places a component: its position and size in pixels. A width or height of -1
 * means the component's preferred width or height.
 */
public class XYConstraints {

	int x;
	int y;
	int width;
	int height;

	public XYConstraints(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
