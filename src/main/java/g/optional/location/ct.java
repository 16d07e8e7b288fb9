package g.optional.location;

import com.bytedance.bdlocation.BDLocation;

/**
 * Receives one location fix, or the message of why there is none.
 */
public interface ct {
    void a(BDLocation location);

    void a(String message);
}
