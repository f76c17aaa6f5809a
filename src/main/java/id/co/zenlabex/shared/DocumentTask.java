/*
 * Holds a task identifier together with an SDO data object so the two travel as one value; the
 * constructor sets both, and the setters can replace either.
 */
package id.co.zenlabex.shared;

import commonj.sdo.DataObject;

public class DocumentTask {

    public DocumentTask(String taskId, DataObject doc) {
        this.taskId = taskId;
        this.document = doc;
    }

    private String taskId;
    private DataObject document;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public DataObject getDocument() {
        return document;
    }

    public void setDocument(DataObject document) {
        this.document = document;
    }


    /**
     * Gives Object's default class-name-and-hash text, not the task id or document.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
