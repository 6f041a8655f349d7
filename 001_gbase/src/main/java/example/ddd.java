/*
 * Empty public class in package example, with no members.
 */
package example;

public class ddd {

}
