/*
 * Holds the data for one content row in a list: an icon and a contact picture kept as plain
 * objects, plus file name, path, date text, phone number, contact name, file type and duration as
 * strings. The constructors fill overlapping subsets of these fields and leave the rest null.
 * Callers must therefore expect null from any getter whose field their constructor skipped, unless
 * a setter filled it later. Getters and setters read and write the fields directly, with no checks
 * or conversion.
 */
package com.zaldavo.adapter;

public class ListItem implements Item {
    /**
     * Typed as Object, so any image form can be stored here, and readers must cast back to
     * whatever type the writer used.
     */
    private Object icon, contactPicture;
    private String fileName, filePath, dated, phoneNumber, contactName, fileType, fileDuration;

    /**
     * Leaves every field null; fill it through the setters.
     */
    public ListItem() {

    }

    public ListItem(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The date, number, name, type, duration and picture stay null with this form.
     */
    public ListItem(Object icon, String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.icon = icon;
    }

    public ListItem(Object icon, String fileName, String filePath, String dated) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.dated = dated;
        this.icon = icon;
    }

    /**
     * Sets every field except contactPicture, which stays null until setContactPicture is called.
     */
    public ListItem(Object icon, String fileName, String filePath, String dated, String phoneNumber, String contactName, String fileType, String fileDuration) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.icon = icon;
        this.dated = dated;
        this.phoneNumber = phoneNumber;
        this.contactName = contactName;
        this.fileType = fileType;
        this.fileDuration = fileDuration;
    }

    public ListItem(Object contactPicture, Object icon, String fileName, String filePath, String dated, String phoneNumber, String contactName, String fileType, String fileDuration) {
        this.contactPicture = contactPicture;
        this.icon = icon;
        this.fileName = fileName;
        this.filePath = filePath;
        this.dated = dated;
        this.phoneNumber = phoneNumber;
        this.contactName = contactName;
        this.fileType = fileType;
        this.fileDuration = fileDuration;
    }

    /**
     * Answers false for every instance, which marks it as a content row rather than a section
     * header under the Item contract.
     */
    @Override
    public boolean isSection() {
        return false;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDated() {
        return dated;
    }

    public Object getIcon() {
        return icon;
    }

    public Object getContactPicture() {
        return contactPicture;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileDuration() {
        return fileDuration;
    }

    public void setContactPicture(Object contactPicture) {
        this.contactPicture = contactPicture;
    }

    public void setIcon(Object icon) {
        this.icon = icon;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDated(String dated) {
        this.dated = dated;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileDuration(String fileDuration) {
        this.fileDuration = fileDuration;
    }
}
