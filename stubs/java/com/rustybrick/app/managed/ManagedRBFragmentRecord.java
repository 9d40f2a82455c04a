// Stand-in for the maker's com.rustybrick.app.managed.ManagedRBFragmentRecord (not served by any
// registry here). TransitionOptions only holds one (never set) and hands it out; no members used.
package com.rustybrick.app.managed;

public class ManagedRBFragmentRecord {
}
