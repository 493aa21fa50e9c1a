package com.talvaria.eventmanager.sheet;

/**
 * One entry of an event sheet: the script that runs when the named event of the source occurs.
 */
public class EventSheetEntry {

    private String source;
    private String event;
    private String script;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
