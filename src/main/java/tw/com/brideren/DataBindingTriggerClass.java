/*
 * Declares an empty public class with no fields or methods.
 */
package tw.com.brideren;

public class DataBindingTriggerClass {

}
