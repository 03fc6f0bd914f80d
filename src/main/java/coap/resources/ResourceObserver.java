/*
 * Callbacks for add, remove, update, clear and dispose events.
 */
package coap.resources;

public interface ResourceObserver {
	void onAdd();
	void onRemove();
	void onUpdate();
	void onClear();
	void onDispose();
}
