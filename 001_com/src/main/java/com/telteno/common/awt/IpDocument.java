package com.telteno.common.awt;

public class IpDocument extends FPlainDocument {

  public IpDocument(){
    super();
  }

  public IpDocument(int maxSize){
    super(maxSize, false);
  }

  /**
   * Allows hex digits, ".", ":" and space.
   *
   * @param ch a character to test
   * @return false when character is denied.
   */
  public boolean isAllowed(char ch) {
    // Hex digits, '.', ':' and space still face the superclass check; every other character is
    // denied.
    return Character.digit(ch, 16) != -1 || ch == '.' || ch == ':' || ch == ' ' ? super.isAllowed(ch) : false;
  }

}
