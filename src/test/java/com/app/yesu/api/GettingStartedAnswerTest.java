package com.app.yesu.api;

import static org.junit.Assert.assertEquals;

import com.app.yesu.Device;
import com.app.yesu.model.StudentSurvey;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GettingStartedAnswerTest {

    private final List<NetworkResponse> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Device.pointAtBackend();
        Session.signIn();
    }

    /** Sends one request through ApiTask as the screens do; the processor's result reaches onResponse. */
    private JSONObject send(String path, JSONObject body, String resultName) throws Exception {
        ApiTask task = new ApiTask(RuntimeEnvironment.getApplication());
        task.setShowProgress(false);
        task.setResponseProcessor(new ResponseProcessor() {
            @Override
            public NetworkResponse processResponse(NetworkResponse response) {
                return response;
            }

            @Override
            public void onResponse(NetworkResponse response) {
                answers.add(response);
            }
        });
        task.setRequestBody(body.toString());
        ApiRequests requests = new ApiRequests();
        task.execute(requests.getServiceUrl() + path, "7");
        Device.settle();
        NetworkResponse response = answers.remove(answers.size() - 1);
        assertEquals(7, response.getRequestCode());
        JSONObject result = new JSONObject(response.getResultString()).getJSONObject(resultName);
        assertEquals(result.toString(), 1, result.getJSONObject("resultStatus").getInt("Status"));
        return result;
    }

    @Test
    public void answerWrittenIsReadBackIntoTheSurvey() throws Exception {
        ApiRequests requests = new ApiRequests();
        JSONObject update = requests.getGettingStartedParams();
        update.put("SchoolStatusID", "2");
        update.put("WhenToExpectGraduate", "Junior");
        update.put("HasUserViewedGSVideo2", true);
        update.put("Task4RateValue", "3");
        send(requests.getUpdateGettingStartedUrl(), update, "UpdateGettingStartedResult");

        JSONObject details = send(requests.getUserDetailsUrl(), requests.getCommonParams(), "GetUserDetailsResult");

        JSONObject gettingStarted = details.getJSONObject("getUserGettingStartedResult");
        StudentSurvey survey = new StudentSurvey();
        StudentSurvey.parseSchoolStatus(gettingStarted, survey);
        StudentSurvey.parseGsVideos(gettingStarted, survey);
        assertEquals(2, survey.getSchoolStatus());
        assertEquals("Junior", survey.getExpectedGraduation());
        assertEquals(1, survey.getGsVideo2Viewed());
        assertEquals(2, survey.getGsVideo3Viewed());
        assertEquals(3, survey.getTask4Rate());
    }
}
