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
      <xsl:call-template name="field">
        <xsl:with-param name="text" select="concat($component/@path, '/', $component/@host | $component/@domain)"/>
      </xsl:call-template>
      <xsl:value-of select="$csv-delimiter"/>
      <xsl:for-each select="ancestor-or-self::*[ancestor::domain_component]">
        <xsl:value-of select="name()"/><xsl:if test="position() != last()">/</xsl:if>
      </xsl:for-each>
      <xsl:value-of select="$csv-delimiter"/>
      <xsl:variable name="attributes">
        <xsl:for-each select="@*"><xsl:value-of select="name()"/>=<xsl:value-of select="."/><xsl:text> </xsl:text></xsl:for-each>
      </xsl:variable>
      <xsl:call-template name="field"><xsl:with-param name="text" select="string($attributes)"/></xsl:call-template>
      <xsl:value-of select="$csv-delimiter"/>
      <xsl:call-template name="field"><xsl:with-param name="text" select="normalize-space(.)"/></xsl:call-template>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>

  <!-- A value that holds the delimiter or a quote is quoted, its quotes doubled. -->
  <xsl:template name="field">
    <xsl:param name="text"/>
    <xsl:choose>
      <xsl:when test="contains($text, $csv-delimiter) or contains($text, '&quot;')">
        <xsl:text>"</xsl:text>
        <xsl:call-template name="doubled-quotes"><xsl:with-param name="text" select="$text"/></xsl:call-template>
        <xsl:text>"</xsl:text>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$text"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="doubled-quotes">
    <xsl:param name="text"/>
    <xsl:choose>
      <xsl:when test="contains($text, '&quot;')">
        <xsl:value-of select="substring-before($text, '&quot;')"/>
        <xsl:text>""</xsl:text>
        <xsl:call-template name="doubled-quotes">
          <xsl:with-param name="text" select="substring-after($text, '&quot;')"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$text"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
