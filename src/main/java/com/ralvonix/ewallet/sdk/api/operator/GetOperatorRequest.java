/*
 * Asks the server which mobile operators and circles are available for a phone number, and which
 * one it currently detects. The constructor builds the arguments, endpoint() names "operator/get",
 * and parseResponse hands the raw response to GetOperatorResponse. That class flattens the
 * server's id/name lists into two maps and reads the current operator and circle ids.
 */
package com.ralvonix.ewallet.sdk.api.operator;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.util.MapUtil;
import com.ralvonix.ewallet.sdk.api.HostAppRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

public class GetOperatorRequest extends HostAppRequest {
    public GetOperatorRequest(String country, String language, String phoneNo, String sessionToken) {
        super();
        addArg("country", country);
        addArg("phone_number", phoneNo);
        addArg("session_token", sessionToken);
        // Lowercased with a fixed English locale so that, for example, "EN" becomes "en" whatever
        // the device locale is; a null language is passed on unchanged.
        addArg("language", language != null ? language.toLowerCase(Locale.ENGLISH) : language);
    }

    @Override
    public JanaApiResponse parseResponse(Response response) {
        return createResponse(response);
    }

    @Override
    protected String endpoint() {
        return "operator/get";
    }

    public GetOperatorResponse createResponse(final Response response) {
        return new GetOperatorResponse(response);
    }

    public static class GetOperatorResponse extends JanaApiResponse {
        private Map<String, String> operators;
        private Map<String, String> circles;

        private String operatorId;
        private String circleId;

        public GetOperatorResponse(final Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // Nothing is parsed on failure, so all four getters then return null.
            if (isSuccessful()) {
                operators = new HashMap<>();
                circles = new HashMap<>();

                HashMap availableOperators = getResponseDataItem(HashMap.class, "available_operators");
                // These locals shadow the fields of the same name, which is why the loops below
                // write through this.operators and this.circles.
                ArrayList operators = MapUtil.getResponseDataItem(availableOperators, ArrayList.class, "operators");
                ArrayList circles = MapUtil.getResponseDataItem(availableOperators, ArrayList.class, "circles");

                // ids and names are stored as the server sends them, without conversion
                for (int i = 0; i < operators.size(); i++) {
                    ((Map) this.operators).put(((HashMap)operators.get(i)).get("id"), ((HashMap)operators.get(i)).get("name"));
                }

                // The raw Map cast lets put accept the untyped id and name values, as in the
                // operators loop above. An id seen twice keeps the later name, so
                // [{id:"7",name:"A"},{id:"7",name:"B"}] yields {"7":"B"}.
                for (int i = 0; i < circles.size(); i++) {
                    ((Map) this.circles).put(((HashMap)circles.get(i)).get("id"), ((HashMap)circles.get(i)).get("name"));
                }


                // The current selection is read from a separate "current_operator" object, not
                // from the lists above, so its ids are not checked against the two maps.
                HashMap currentOperator = getResponseDataItem(HashMap.class, "current_operator");
                operatorId = MapUtil.getResponseDataItem(currentOperator, String.class, "operator_id");
                circleId = MapUtil.getResponseDataItem(currentOperator, String.class, "circle_id");
            }
        }

        public Map<String, String> getOperators() {
            return operators;
        }

        public Map<String, String> getCircles() {
            return circles;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public String getCircleId() {
            return circleId;
        }
    }
}
