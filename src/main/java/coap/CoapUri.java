package coap;

public final class CoapUri {
  public String scheme;
  public String host;
  public String port;
  public String[] pathSegments;
  public String[] queryParams;

  public String toUriString() {
    StringBuilder sb = new StringBuilder();
    // A null scheme becomes coap and is stored back into the field.
    if (scheme == null) {
      scheme = "coap";
    }
    sb.append(scheme).append("://")
        .append(host)
        .append(":")
        .append(port);
    // pathSegments must not be null; an empty array adds no path.
    for (String s : pathSegments) {
      sb.append("/").append(s);
    }
    if (queryParams != null && queryParams.length > 0) {
      sb.append("?");
      for (int i = 0; i < queryParams.length; i++) {
        sb.append(queryParams[i]);
        if (i < queryParams.length - 1) {
          sb.append("&");
        }
      }
    }
    return sb.toString();
  }
}
