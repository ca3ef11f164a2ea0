/*
 * Read-only accessor for one record: numbered getters grouped by type, plus getAttributes
 * returning SAX Attributes. Most getters return boxed types such as Integer, Long, Float, Boolean
 * and Character, so callers must allow null. getInt1 and getInt2 return primitive int and so
 * always yield a value. Nothing here sets state, so callers may call these getters in any order.
 */
package record2;

import org.xml.sax.Attributes;

public interface RecordAccessor {
	String getString1();
	/**
	 * Returns a SAX Attributes view of the record. The forData flag picks which view is returned,
	 * so callers must pass the variant they need.
	 */
	Attributes getAttributes(boolean forData);
	Integer getInteger1();
	String getString2();
	Integer getInteger2();
	String getString3();
	Boolean getBoolean1();
	String getString4();
	Integer getInteger3();
	String getString5();
	Integer getInteger4();
	String getString6();
	Integer getInteger5();
	String getString7();
	Character getCharacter1();
	String getString8();
	Character getCharacter2();
	String getString9();
	Integer getInteger6();
	String getString10();
	Float getFloat1();
	String getString11();
	String getString12();
	String getString13();
	String getString14();
	String getString15();
	String getString16();
	String getString17();
	Integer getInteger7();
	String getString18();
	Integer getInteger8();
	String getString19();
	Float getFloat2();
	String getString20();
	Float getFloat3();
	String getString21();
	Integer getInteger9();
	String getString22();
	Integer getInteger10();
	String getString23();
	Integer getInteger11();
	String getString24();
	Long getLong1();
	String getString25();
	Long getLong2();
	String getString26();
	Integer getInteger12();
	String getString27();
	Integer getInteger13();
	String getString28();
	Long getLong3();
	String getString29();
	String getString30();
	String getString31();
	Integer getInteger14();
	String getString32();
	Integer getInteger15();
	String getString33();
	Long getLong4();
	Integer getInteger16();
	String getString34();
	Integer getInteger17();
	String getString35();
	String getString36();
	Integer getInteger18();
	String getString37();
	Integer getInteger19();
	String getString38();
	String getString39();
	String getString40();
	Float getFloat4();
	Float getFloat5();
	String getString41();
	Float getFloat6();
	String getString42();
	Float getFloat7();
	String getString43();
	String getString44();
	String getString45();
	String getString46();
	String getString47();
	Integer getInteger20();
	String getString48();
	Integer getInteger21();
	String getString49();
	String getString50();
	String getString51();
	String getString52();
	Long getLong5();
	Integer getInteger22();
	String getString53();
	Integer getInteger23();
	String getString54();
	String getString55();
	Integer getInteger24();
	String getString56();
	Integer getInteger25();
	String getString57();
	Integer getInteger26();
	String getString58();
	String getString59();
	/**
	 * Primitive return, unlike the boxed getters around it: an implementation must supply a number
	 * and cannot report absence with null.
	 */
	int getInt1();
	String getString60();
	String getString61();
	Long getLong6();
	String getString62();
	String getString63();
	int getInt2();
	String getString64();
}
