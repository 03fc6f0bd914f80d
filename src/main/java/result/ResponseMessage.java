package result;

/**
 * Replies the device manager gives without asking a device or the cloud.
 */
public class ResponseMessage {
    public static final String SUCCESS = "{\"result\":\"success\",\"code\":0}";
    public static final String INVALID_PARAMETERS = "{\"result\":\"error\",\"code\":-1,\"description\":\"invalid parameters\"}";
    public static final String NO_DATA = "{\"result\":\"error\",\"code\":-2,\"description\":\"no data\"}";
    public static final String DEVICE_NOT_FOUND = "{\"result\":\"error\",\"code\":-4,\"description\":\"device not found\"}";
    public static final String NOT_LOCAL = "{\"result\":\"error\",\"code\":-5,\"description\":\"device not local\"}";
    public static final String INTERNAL_ERROR = "{\"result\":\"error\",\"code\":-10,\"description\":\"unexpected error\"}";
}
