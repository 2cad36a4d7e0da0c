// SKELETON
package h2;

public class m_2 {
}
