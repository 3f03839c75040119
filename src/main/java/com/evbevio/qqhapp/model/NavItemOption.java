package com.evbevio.qqhapp.model;

import java.io.Serializable;

/**
 * An entry of the home navigation or a section header, built by the app, not read from JSON. A
 * local entry shows iconResId and titleResId; any other shows imagePath and title.
 */
public class NavItemOption implements Serializable{
    private static final long serialVersionUID = -1875219305568349120L;
    private int iconResId;
    private int titleResId;
    private String imagePath;
    private boolean local;
    private String title;
    private String actionName;
    private String id;

    public NavItemOption() {
    }

    public NavItemOption(int iconResId, int titleResId, String imagePath, boolean local) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.imagePath = imagePath;
        this.local = local;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
