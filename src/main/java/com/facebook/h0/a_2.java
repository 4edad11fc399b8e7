package com.facebook.h0;

import com.facebook.internal.w;
import com.facebook.o;

import java.io.Serializable;

/**
 * Key made of a token string and an application id; compared and hashed on both.
 */
class a_2 implements Serializable {

  private final String o_2;
  private final String p;

  public a_2(com.facebook.a_2 token) {
    this(token.h(), o.e());
  }

  public a_2(String tokenString, String applicationId) {
     // The token is stored as null when w.c(tokenString) holds, otherwise as given.
     String value;
     if(w.c(tokenString)) {
        value = null;
     } else {
        value = tokenString;
     }

     this.o_2 = value;
     this.p = applicationId;
  }

  /**
   * Serialization writes a b_2 in place of this object.
   */
  private Object writeReplace() {
     return new b_2(this.o_2, this.p);
  }

  public String a() {
     return this.o_2;
  }

  public String b() {
     return this.p;
  }

  @Override
  public boolean equals(Object other) {
     boolean sameType = other instanceof a_2;
     boolean notEqual = false;
     if(!sameType) {
        return false;
     } else {
        a_2 otherKey = (a_2)other;
        boolean result = notEqual;
        // Equal only when w.a holds for both field pairs.
        if(w.a(otherKey.o_2, this.o_2)) {
           result = notEqual;
           if(w.a(otherKey.p, this.p)) {
              result = true;
           }
        }

        return result;
     }
  }

  @Override
  public int hashCode() {
     // A null field counts as 0. The XOR gives 0 when both strings are equal or both null.
     String value = this.o_2;
     int secondHash = 0;
     int firstHash;
     if(value == null) {
        firstHash = 0;
     } else {
        firstHash = value.hashCode();
     }

     value = this.p;
     if(value != null) {
        secondHash = value.hashCode();
     }

     return firstHash ^ secondHash;
  }

  static class b_2 implements Serializable {

     private final String o;
     private final String p;

     private b_2(String tokenString, String applicationId) {
        this.o = tokenString;
        this.p = applicationId;
     }

     /**
      * Reading back builds the key through the two-string constructor again.
      */
     private Object readResolve() {
        return new a_2(this.o, this.p);
     }
  }
}
