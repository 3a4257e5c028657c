package com.telteno.fsavns.service;

import com.telteno.common.util.ResourceUtils;

public final class ServicesTableConstants {

  /**
   * Holds only constants, so it is never instantiated.
   */
  private ServicesTableConstants() {
  }

  /*
   * Table column constants block
   */
  // Unique name index
  public static final int UNIQUE_NAME_INDEX = 0;
  // Protocol index
  public static final int PROTOCOL_INDEX = 1;
  // Initiator ports index
  public static final int INITIATOR_PORTS_INDEX = 2;
  // Responder ports index
  public static final int RESPONDER_PORTS_INDEX = 3;
  // Allow non-unicast index
  public static final int ALLOW_NON_UNICAST_INDEX = 4;
  // Comment index
  public static final int COMMENT_INDEX = 5;
  // Class index
  public static final int CLASS_INDEX = 6;
  // Extra filtering index
  public static final int EXTRA_FILTERING_INDEX = 7;

  /*
   * Protocols constants:
   * tcp = 6,
   * udp = 17,
   * icmp = 1
   */
  public static final String ICMP_PROTOCOL_NUMBER_STRING = "1";
  /**
   * Protocol numbers are kept as strings because they are compared with the string values of table
   * cells.
   */
  public static final String TCP_PROTOCOL_NUMBER_STRING = "6";
  public static final String UDP_PROTOCOL_NUMBER_STRING = "17";

  /**
   * Display names are looked up from resources once, when this class is first initialized.
   */
  public static final String TCP_PROTOCOL_NAME = ResourceUtils.getResourceString("tcp");
  public static final String UDP_PROTOCOL_NAME = ResourceUtils.getResourceString("udp");
  public static final String ICMP_PROTOCOL_NAME = ResourceUtils.getResourceString("icmp");

}
