// Stand-in for the component factory of the Firebase components library: builds one component
// from the container it is registered in.
package components;

public interface ComponentFactory {
    Object create(ComponentContainer container);
}
