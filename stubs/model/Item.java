// SKELETON
package model;

public class Item {
}
