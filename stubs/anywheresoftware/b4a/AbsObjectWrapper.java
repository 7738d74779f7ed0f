// Stand-in for B4A's core class anywheresoftware.b4a.AbsObjectWrapper, which B4A supplies to every
// app and no registry serves: a wrapper around one object.
package anywheresoftware.b4a;

public abstract class AbsObjectWrapper<T> {
	private T object;

	/**
	 * Returns null when nothing was set, whereas B4A's own getObject throws for an uninitialized
	 * object.
	 */
	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}
}
