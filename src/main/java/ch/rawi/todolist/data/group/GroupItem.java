package ch.rawi.todolist.data.group;

import android.provider.BaseColumns;

import ch.rawi.todolist.adapter.group.GroupIcon;

/**
 * One row of the 'group' table. A null parentId marks a root group.
 */
public class GroupItem implements BaseColumns {
    private long id;
    private String name;
    private int colorIndex;
    private Long parentId;
    private int position;

    /**
     * id and position stay 0 until set, for example after an insert or when read from the
     * database.
     */
    public GroupItem(String name, int colorIndex, Long parentId) {
        this.name = name;
        this.colorIndex = colorIndex;
        this.parentId = parentId;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * Both colours are looked up from colorIndex through GroupIcon. Nothing else is stored.
     */
    public int getPrimaryColor() {
        return GroupIcon.fromCode(colorIndex).getIconRes();
    }

    public int getAccentColor() {
        return GroupIcon.fromCode(colorIndex).getIconResAlt();
    }

    public long getId() {
        return id;
    }

    public Long getParentId() {
        return parentId;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // The dash prefix makes subgroups stand out from root groups when groups are listed as
        // plain text.
        if (parentId != null) {
            return "-  " + name;
        } else {
            return name;
        }
    }
}
