<?xml version="1.0" encoding="UTF-8"?>
<!-- The delimited text form shared by all report types: one line a value (an element with text or
     attributes and no child elements; a domain or host without entries gets one line of its own):
     domain or host, element path, attributes, text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:param name="csv-delimiter" select="','"/>

  <xsl:template match="/report">
    <xsl:for-each select="*/domain_component[not(*)] | */domain_component//*[not(*)]">
      <xsl:variable name="component" select="ancestor-or-self::domain_component"/>
      <xsl:value-of select="$component/@path"/>/<xsl:value-of select="$component/@host | $component/@domain"/>
      <xsl:value-of select="$csv-delimiter"/>
      <xsl:for-each select="ancestor-or-self::*[ancestor::domain_component]">
        <xsl:value-of select="name()"/><xsl:if test="position() != last()">/</xsl:if>
      </xsl:for-each>
      <xsl:value-of select="$csv-delimiter"/>
      <xsl:for-each select="@*"><xsl:value-of select="name()"/>=<xsl:value-of select="."/><xsl:text> </xsl:text></xsl:for-each>
      <xsl:value-of select="$csv-delimiter"/>
      <xsl:value-of select="normalize-space(.)"/>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
