<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the XML policy migration report into a HTML page: one section a domain, with the
     values that were migrated and the values that were not, each old value beside the new one. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="yes"/>

	<xsl:template match="/root">
		<html>
			<head>
				<title>Policy migration report</title>
				<style type="text/css">
					body { font-family: sans-serif; font-size: 10pt; }
					table { border-collapse: collapse; width: 100%; margin-bottom: 1em; }
					th, td { border: 1px solid #c0c0c0; padding: 2px 4px; text-align: left; vertical-align: top; }
					th { background: #e8e8f0; }
					.reason { color: #a00000; }
				</style>
			</head>
			<body>
				<h1>Policy migration report</h1>
				<xsl:if test="not(domain)">
					<p>No policies were migrated.</p>
				</xsl:if>
				<xsl:apply-templates select="domain"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="domain">
		<h2><img src="folder.png" alt=""/><xsl:text> </xsl:text><xsl:value-of select="@name"/></h2>
		<xsl:if test="migrated-values/group">
			<h3>Migrated values</h3>
			<xsl:apply-templates select="migrated-values"/>
		</xsl:if>
		<xsl:if test="not-migrated-values/group">
			<h3>Values not migrated</h3>
			<xsl:apply-templates select="not-migrated-values"/>
		</xsl:if>
	</xsl:template>

	<xsl:template match="migrated-values|not-migrated-values">
		<table>
			<tr><th>Old setting</th><th>Old value</th><th>New setting</th><th>New value</th></tr>
			<xsl:apply-templates select="group"/>
		</table>
	</xsl:template>

	<xsl:template match="group">
		<xsl:variable name="old" select="policy[@type='old']"/>
		<xsl:variable name="new" select="policy[@type='new']"/>
		<xsl:variable name="rows">
			<xsl:choose>
				<xsl:when test="count($old) &gt; count($new)"><xsl:value-of select="count($old)"/></xsl:when>
				<xsl:otherwise><xsl:value-of select="count($new)"/></xsl:otherwise>
			</xsl:choose>
		</xsl:variable>
		<xsl:for-each select="(policy)[position() &lt;= $rows]">
			<xsl:variable name="i" select="position()"/>
			<tr>
				<xsl:call-template name="cells"><xsl:with-param name="policy" select="$old[$i]"/></xsl:call-template>
				<xsl:call-template name="cells"><xsl:with-param name="policy" select="$new[$i]"/></xsl:call-template>
			</tr>
		</xsl:for-each>
		<xsl:if test="description">
			<tr><td colspan="4" class="reason"><xsl:value-of select="description"/></td></tr>
		</xsl:if>
	</xsl:template>

	<xsl:template name="cells">
		<xsl:param name="policy"/>
		<td>
			<xsl:if test="$policy">
				<xsl:choose>
					<xsl:when test="$policy/@display-type = 'tleaf'"><img src="table.png" alt=""/></xsl:when>
					<xsl:otherwise><img src="leaf.png" alt=""/></xsl:otherwise>
				</xsl:choose>
				<xsl:text> </xsl:text>
				<span title="{$policy/@oid}"><xsl:value-of select="$policy/@path"/></span>
			</xsl:if>
		</td>
		<td>
			<xsl:choose>
				<xsl:when test="$policy/@display-value"><xsl:value-of select="$policy/@display-value"/></xsl:when>
				<xsl:otherwise><xsl:value-of select="$policy/@value"/></xsl:otherwise>
			</xsl:choose>
		</td>
	</xsl:template>
</xsl:stylesheet>
