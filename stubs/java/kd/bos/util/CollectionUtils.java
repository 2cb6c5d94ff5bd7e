// Stand-in for the host platform's collection helper: the same empty check as the ORM one.
package kd.bos.util;

public class CollectionUtils extends kd.bos.orm.util.CollectionUtils {
}
