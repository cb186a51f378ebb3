/*
 * Base for objects linked both ways through next and prev; subclasses supply update, render and
 * release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
	public Sprite next = null;
	// 前一个对象
	public Sprite prev = null;
	// 角色是否可以被渲染
	public boolean alive = true;

	public abstract void update();

	// 角色渲染时需要执行的方法
	public abstract void render(Graphics g);

	public abstract void release();
}
