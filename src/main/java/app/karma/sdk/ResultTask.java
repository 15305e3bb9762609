/*
 * Abstract task holding a data object and a message that subclasses use in execute.
 */
package app.karma.sdk;

public abstract class ResultTask {

    public Object data;
    public String message;

    public void setData(Object data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public abstract void execute();

}
