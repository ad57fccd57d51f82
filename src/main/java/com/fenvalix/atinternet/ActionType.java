/*
 * Maps each action kind to the event name the analytics tracker receives; Click and Search send
 * the same name.
 */
package com.fenvalix.atinternet;

public enum ActionType {
    Click("click.action"),
    Exit("click.exit"),
    Download("click.download"),
    Navigation("click.navigation"),
    Search("click.action");

    private final String name;

    ActionType(String s) {
        name = s;
    }

    public String toString() {
        return this.name;
    }
}
