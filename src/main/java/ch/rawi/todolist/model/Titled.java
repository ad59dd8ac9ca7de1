/*
 * Declares a single accessor for an object's title.
 */
package ch.rawi.todolist.model;

public interface Titled {

    String getTitle();
}
