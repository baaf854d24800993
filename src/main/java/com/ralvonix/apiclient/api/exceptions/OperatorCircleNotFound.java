/*
 * Error carrying the operator_circle_not_found message plus the operator and circle ids named in
 * the error payload.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

import java.util.Map;

public class OperatorCircleNotFound extends JanaApiError {

    String operatorId;
    String circleId;

    public OperatorCircleNotFound() {
        super();
        this.messageId = R.string.operator_circle_not_found;
    }

    public OperatorCircleNotFound(Map<String, Object> errorData) {
        super();
        this.messageId = R.string.operator_circle_not_found;
        this.parseExtraData(errorData);
    }

    @Override
    public void parseExtraData(Map<String, Object> errorData) {
        // Each id is null when its key is absent, and present values must be Strings. getError
        // uses the no-arg constructor, so in that path the ids are filled only through this
        // override.
        super.parseExtraData(errorData);
        this.setOperatorId((errorData.containsKey("operator_id")) ? (String)errorData.get("operator_id") : null);
        this.setCircleId((errorData.containsKey("circle_id")) ? (String)errorData.get("circle_id") : null);
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }
}
