/*
 * Carries one level's data as an integer id and public string fields, with getters and setters
 * that simply read and write them. Because the fields are public, callers may also bypass the
 * accessors. Coordinates, direction and text positions are kept as raw strings, so any parsing
 * happens in the code that reads them, and toString renders every field for logging.
 */
package com.elvotor.runforyourline.core;

public class LevelData {
    /**
     * Has a setter but no getter, so reads go through the public field.
     */
    public int id;
    public String name;
    public String firstLine;
    public String coordinates;
    public String direction;
    public String first;
    public String finished;
    public String text;
    public String textCoordinates;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getFinished() {
        return finished;
    }

    public void setFinished(String finished) {
        this.finished = finished;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextCoordinates() {
        return textCoordinates;
    }

    public void setTextCoordinates(String textCoordinates) {
        this.textCoordinates = textCoordinates;
    }

    @Override
    public String toString() {
        // Prints under the label GameLevel with the id shown as _id; string fields that are null
        // appear as the text null.
        return "GameLevel{" +
            "_id=" + id +
            ", name='" + name + '\'' +
            ", firstLine='" + firstLine + '\'' +
            ", coordinates='" + coordinates + '\'' +
            ", direction='" + direction + '\'' +
            ", first='" + first + '\'' +
            ", finished='" + finished + '\'' +
            ", text='" + text + '\'' +
            ", textCoordinates='" + textCoordinates + '\'' +
            '}';
    }
}
