// SKELETON
package util;

public class ResultMapper {
}
