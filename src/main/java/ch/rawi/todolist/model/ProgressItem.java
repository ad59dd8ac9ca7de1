/*
 * Holds a done count against a total for an item with an id, title and parent.
 */
package ch.rawi.todolist.model;

public class ProgressItem extends BaseItem {

    private int total;
    private int done;

    public ProgressItem(long id, String title, long parent, int total, int done) {
        super(id, title, parent);
        this.total = total;
        this.done = done;
    }

    public int getDone() {
        return this.done;
    }

    public int getRemaining() {
        return this.total - this.done;
    }

    public int getTotal() {
        return this.total;
    }

    /**
     * An item whose total is 0 never counts as complete.
     */
    public boolean isComplete() {
        return this.total > 0 && this.done == this.total;
    }
}
