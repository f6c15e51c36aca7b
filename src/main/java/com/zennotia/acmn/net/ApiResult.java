/*
 * Holds one API reply: Gson fills the remote fields from the JSON body, and ApiClient adds the
 * task name and an HTTP state map with "statusCode" and "reasonPhrase". Two codes coexist:
 * statusCode is the application code from the JSON, defaulting to 0, while getHttpStatusCode is
 * the HTTP status. scOk and empty combine the application code and the status flag to tell callers
 * whether usable data came back.
 */
package com.zennotia.acmn.net;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ApiResult {

  // from remote
  private String jsonData;
  private String checksum;
  private Long encodeTimestamp;
  private String message;  // error message, etc
  /**
   * Null when the reply lacks it; RequestTask treats anything but TRUE as failure.
   */
  private Boolean status;  // result of action
  private Integer rating;

  /**
   * Filled locally by ApiClient, not from the reply body.
   */
  private Map<String, Object> mHttpState = new HashMap<>();
  private Object mStateData;
  private String mTask;
  /**
   * Gson runs field initializers through the no-argument constructor, so a reply without
   * statusCode keeps 0.
   */
  private Integer statusCode  = 0;

  /**
   * Interning both sides makes == compare contents. True when scOk fails or the data is null, "[]"
   * or "{}".
   */
  public boolean empty() {
    // As a side effect, jsonData is replaced by its interned copy.
    return !scOk()
      || jsonData == null
      || (jsonData = (jsonData).intern()) == "[]".intern()
      || jsonData == "{}".intern();
  }

  public String getChecksum() {
    return this.checksum;
  }

  public Long getEncodeTimestamp() {
    return this.encodeTimestamp;
  }

  public String getHttpReasonPhrase() {
    return (String) this.mHttpState.get("reasonPhrase");
  }

  public Integer getHttpStatusCode() {
    return (Integer) this.mHttpState.get("statusCode");
  }

  public String getJsonData() {
    return this.jsonData;
  }

  public String getMessage() {
    return this.message;
  }

  public Integer getRating() {
    return this.rating;
  }

  public Object getStateData() {
    return this.mStateData;
  }

  public Boolean getStatus() {
    return this.status;
  }

  public Integer getStatusCode() {
    return this.statusCode;
  }

  public String getTask() {
    return this.mTask;
  }

  public boolean scOk() {
    // Success needs application code 0 together with status true; statusCode 0 with status false
    // gives false.
    return !Objects.isNull(this.statusCode) && this.statusCode == 0 && this.status.booleanValue();
  }

  public void setHttpState(String k, Object val) {
    this.mHttpState.put(k, val);
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setStateData(Object stateData) {
    this.mStateData = stateData;
  }

  public void setStatus(Boolean status) {
    this.status = status;
  }

  public void setStatusCode(Integer statusCode) {
    this.statusCode = statusCode;
  }

  public void setTask(String task) {
    this.mTask = task;
  }


  @Override
  public String toString() {
    // With nothing appended, ToStringBuilder prints only the class name and identity hash code.
    return new ToStringBuilder(this)
      .toString();
  }
}
