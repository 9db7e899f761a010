package dalvitro.com.rides;

public class Constants {
    // A placeholder: the real Places key is not part of this code.
    public static final String GOOGLEAPIKEYKAWI = "PLACES-KEY-PLACEHOLDER";
}
