/*
 * Keeps sprites in a doubly linked list threaded through each Sprite's own prev and next fields,
 * so a sprite can be in only one such list at a time. add appends at the tail. drawAll renders
 * from head to tail, so later sprites paint over earlier ones. remove and clear call release on
 * sprites as they go.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteList {
  private Sprite head = null;
  private Sprite tail = null;

  public final Sprite getHead() {
    return this.head;
  }

  public final void add(Sprite sprite) {
    if (this.head != null) { // 追加到链表尾部
      sprite.prev = this.tail;
      sprite.next = null;
      this.tail.next = sprite;
      this.tail = this.tail.next;

     return; 
    } else {
      sprite.prev = null;
      sprite.next = null;
      this.head = sprite;
      this.tail = this.head;
    }
  }

  public final void remove(Sprite sprite) {
    if (this.head == null) {
      return;
    } else if (sprite != null) { // 释放资源
      // Once the list is non-empty, the sprite is released before any unlinking, whichever branch
      // follows.
      sprite.release();
    }
    if (sprite.equals(this.head)) { // 判断是不是第一个节点
      if (this.head.next == null) { // 链表中只有这一个节点
        this.head = null;
        this.tail = null;
      } else {
        this.head = this.head.next;
        this.head.prev = null;
      }
    } else if (sprite.equals(this.tail)) {
      if (this.tail.prev == null) { // 链表中只有这一个节点
    	this.head = null;
        this.tail = null;
      } else {
        this.tail = this.tail.prev;
        this.tail.next = null;
      }
    } else { // 其他位置的数据
      // A sprite that is neither head nor tail has non-null neighbours on both sides; if it is not
      // in the list, the scan simply ends.
      for(Sprite node = this.head; node != null; node = node.next) {
        if (node.equals(sprite)) { // 前后节点互相连接，跳过该节点
          node.prev.next = node.next;
          node.next.prev = node.prev;
          return;
        }
      }
    }
  }
	
  /**
   * Each node is released in order, but its own prev and next links are left as they were; only
   * head and tail are cleared.
   */
  public final void clear() {
	Sprite node = this.head;
    while(node != null) {
      node.release();
      node = node.next;
    }
    this.head = null;
    this.tail = null;
  }

  public final boolean isEmpty() {
    if (this.head == null) {
      return true;
    }
    return false;
  }


  public final void drawAll(Graphics graphics) {
	for(Sprite node = this.head; node != null; node = node.next) { // 画出所有节点
      node.render(graphics);
    }
  }
}
