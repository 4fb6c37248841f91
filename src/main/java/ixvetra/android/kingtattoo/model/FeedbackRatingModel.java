/*
 * One named parameter paired with its point value, both kept as Strings, so any numeric handling
 * is left to the caller.
 */
package ixvetra.android.kingtattoo.model;

public class FeedbackRatingModel {

    private String parameterName;
    private String point;

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}
