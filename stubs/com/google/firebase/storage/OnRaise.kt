// Stand-in for Firebase Storage's listener-raising callback.
package com.google.firebase.storage

interface OnRaise {
  fun raise(listener: Any?, snapshot: Any?)
}
