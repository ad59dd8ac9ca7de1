/*
 * Wraps one fixed title string as a Titled value.
 */
package ch.rawi.todolist.model;

public class TitleItem implements Titled {

    private String title;

    public TitleItem(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return this.title;
    }
}
