/*
 * Restricts a value to a fixed list of allowed choices, copied into a private array at
 * construction. isAcceptable scans that list with equals, and getValueToChoiceItemMap builds and
 * caches a read-only map from each choice's getValue() to the choice. getIntersectionWith combines
 * two choice lists into a new PolicyChoice or the shared empty restriction. equals checks equal
 * length and that each item here has an equal item there in any order, and hashCode XORs the
 * element hashes so order does not change it.
 */
package NortaZo.TelteNo.policy.impl;

import com.telteno.common.util.FArrayList;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class PolicyChoice extends PolicyRestriction {
  private static final long serialVersionUID = -2763414784438169789L;
  private final NortaZo.TelteNo.policy.SnmpVar[]        choices;
  /**
   * Transient cache built on first use; after deserialization it is null and the next call
   * rebuilds it.
   */
  private transient Map valueToChoiceMap = null;

  /**
   * The array is copied, so later changes to the caller's array do not alter the choices; a null
   * array throws NullPointerException at choices.length.
   */
  public PolicyChoice(SnmpVar[] choices, boolean Hidden, boolean Final) {
    super(Hidden, Final);

    int len = choices.length;
    this.choices = new SnmpVar[len];
    System.arraycopy(choices, 0, this.choices, 0, len);
  }

  public final SnmpVar choiceAt(int index) {
    return (SnmpVar) this.choices[index];
  }

  public final Enumeration choices() {
    return new Enumeration() {
      private int i = 0;

      public final boolean hasMoreElements() {
        return this.i < PolicyChoice.this.choices.length;
      }

      public final Object nextElement() {
        return PolicyChoice.this.choices[(this.i++)];
      }
    };
  }

  public final int size() {
    return this.choices.length;
  }

  public final Map getValueToChoiceItemMap() {
    if (this.valueToChoiceMap == null) {
      NortaZo.TelteNo.policy.SnmpVar[] choices = this.choices;

      int choiceCount = choices.length;
      // A capacity of count + count/3 + 1 keeps the map under the default 0.75 load factor, e.g. 9
      // choices give 9 + 3 + 1 = 13 slots.
      HashMap map = new HashMap(choiceCount + choiceCount / 3 + 1);
      // Walking from the last choice down means that when two choices share a value, the earlier
      // one is put last and stays in the map.
      for (int i = choiceCount; --i >= 0; ) {
        SnmpVar v = (SnmpVar) choices[i];
        map.put(v.getValue(), v);
      }
      this.valueToChoiceMap = Collections.unmodifiableMap(map);
    }
    return this.valueToChoiceMap;
  }

  /**
   * Returns the values of the choices, read-only.
   */
  public final Set<String> getValueSet() {
    return getValueToChoiceItemMap().keySet();
  }

  /**
   * The type argument is ignored; any non-empty list counts as correct.
   */
  public final boolean isCorrect(int snmpType) {
    return this.choices.length > 0;
  }

  /**
   * A null value, or one whose toString is null or empty, is accepted without looking at the list.
   */
  public final boolean isAcceptable(SnmpVar value) {
    if (value == null) {
      return true;
    }
    String stringValue = value.toString();
    if ((stringValue == null) || (stringValue.length() == 0)) {
      return true;
    }
    for (int i = this.choices.length; --i >= 0; ) {
      if (value.equals(this.choices[i])) {
        return true;
      }
    }

    return false;
  }

  public final PolicyRestriction getIntersectionWith(PolicyRestriction another) {
    if (another == null) {
      return this;
    }
    try {
      PolicyChoice anotherPC = (PolicyChoice) another;

      NortaZo.TelteNo.policy.SnmpVar[] choices = this.choices;
      NortaZo.TelteNo.policy.SnmpVar[] anotherPCChoices = anotherPC.choices;
      int choicesLength = choices.length;int anotherPCChoicesLength = anotherPCChoices.length;

      FArrayList interChoices = null;
      // Each choice of this list is added once for every equal entry in the other list, in this
      // list's order, and the result keeps this restriction's flags; e.g. {1,2,3} with {3,1} gives
      // {1,3}.
      for (int i = 0; i < choicesLength; i++) {
        for (int j = anotherPCChoicesLength; --j >= 0; ) {
          if (choices[i].equals(anotherPCChoices[j])) {
            if (interChoices == null) {
              interChoices = new FArrayList(Math.min(choicesLength, anotherPCChoicesLength));
            }
            interChoices.add(choices[i]);
          }
        }
      }

      if (interChoices == null) {
        return EmptyRestriction;
      }
      SnmpVar[] interChoicesArray = new SnmpVar[interChoices.size()];
      interChoices.toArray(interChoicesArray);
      return new PolicyChoice(interChoicesArray, isHidden(), isFinal());
    } catch (ClassCastException ex) {
      if ((another instanceof PolicyRange)) {
        return EmptyRestriction;
      }
    }
    return this;
  }

  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    try {
      // Other types throw ClassCastException here, caught below to return false; a null obj passes
      // the cast and super.equals then returns false for it.
      PolicyChoice pc = (PolicyChoice) obj;

      if (!super.equals(obj)) {
        return false;
      }

      NortaZo.TelteNo.policy.SnmpVar[] choices = this.choices;
      NortaZo.TelteNo.policy.SnmpVar[] pc_choices = pc.choices;
      int choices_length = choices.length;
      if (choices_length != pc_choices.length) {
        return false;
      }
      // For each item here, j walks down the other array until an equal item is found, and
      // reaching -1 means there is no match.
      for (int i = choices_length; --i >= 0; ) {
        NortaZo.TelteNo.policy.SnmpVar choiceItem = choices[i];
        int j = choices_length;
        do {
          if (--j < 0)
            break;
        } while (!choiceItem.equals(pc_choices[j]));
        if (j < 0) {
          return false;
        }

      }

      return true;
    } catch (ClassCastException ex) {
    }
    return false;
  }

  public final int hashCode() {
    int hash = 0;

    NortaZo.TelteNo.policy.SnmpVar[] choices = this.choices;
    for (int i = choices.length; --i >= 0; ) {
      hash ^= choices[i].hashCode();
    }
    return hash ^ super.hashCode();
  }
}
