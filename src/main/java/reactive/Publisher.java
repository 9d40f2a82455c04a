/*
 * Push source contract: a Publisher delivers values to each Subscriber it is given.
 */
package reactive;

public interface Publisher<T> {
  void subscribe(Subscriber<? super T> s);
}
