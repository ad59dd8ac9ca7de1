package ch.rawi.todolist.model;

/**
 * A titled list item with its own id and the id of the group it belongs to.
 */
public class BaseItem implements Titled {

    private long id;
    private String title;
    private long parent;

    public BaseItem(long id, String title, long parent) {
        this.id = id;
        this.title = title;
        this.parent = parent;
    }

    public long getId() {
        return this.id;
    }

    /**
     * The parent group's id.
     */
    public long getGroupId() {
        return this.parent;
    }

    @Override
    public String getTitle() {
        return this.title;
    }
}
