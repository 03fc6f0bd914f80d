package app.common;

/**
 * Creates an object from an argument (see app.input.InputMethodHolder.FACTORY).
 */
public interface Producer {
  Object create(Object arg);
}
