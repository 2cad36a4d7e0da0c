package app.ui;

/**
 * 标记接口，无方法, 无字段。
 */
public interface EmptyMarker {
}
