/*
 * Declares an empty public class with no fields, methods or constructor of its own.
 */
package nortador.bo;

public class NewsBO {
}
