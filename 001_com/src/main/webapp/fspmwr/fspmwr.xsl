<?xml version="1.0" encoding="UTF-8"?>
<!-- The view of web reporting: each document the generators make (page file, tree, path, table,
     chart, about, version, error, the page shown while the first copy runs) as HTML. Charts are
     drawn as inline SVG, in the colours of UIResources; labels come from its string bundle. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:ui="xalan://com.telteno.fspmwr.servlet.ui.UIResources"
    xmlns:math="xalan://java.lang.Math"
    exclude-result-prefixes="ui math">

  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:param name="init"/>
  <xsl:param name="cdid" select="'0'"/>
  <xsl:param name="id" select="'0'"/>
  <xsl:param name="error"/>
  <xsl:param name="find"/>
  <xsl:param name="group"/>
  <xsl:param name="report"/>
  <xsl:param name="trend"/>
  <xsl:param name="sort"/>
  <xsl:param name="print"/>

  <xsl:template match="/">
    <html>
      <head>
        <title><xsl:value-of select="ui:get('title')"/></title>
      </head>
      <body>
        <xsl:apply-templates/>
        <p><small><xsl:value-of select="ui:getCopyright()"/></small></p>
      </body>
    </html>
  </xsl:template>

  <!-- the page shown while the first copy runs -->
  <xsl:template match="init">
    <h1><xsl:value-of select="ui:get('init')"/></h1>
    <p><xsl:value-of select="$init"/></p>
    <p><a href="page.html"><xsl:value-of select="ui:get('reload')"/></a></p>
  </xsl:template>

  <!-- a page file: the pages, the selected group's reports, the tree and path of the selection;
       what the page file holds is read before the other documents are -->
  <xsl:template match="page">
    <xsl:variable name="selection" select="concat('cdid=', $cdid, '&amp;id=', $id)"/>
    <xsl:variable name="selectedGroup" select="(group[@name = $group] | group[not(../group[@name = $group])][1])[1]"/>
    <xsl:variable name="selectedReport" select="($selectedGroup/report[@name = $report] | $selectedGroup/report[not(../report[@name = $report])][1])[1]"/>
    <xsl:variable name="period">
      <xsl:choose>
        <xsl:when test="$trend != ''"><xsl:value-of select="$trend"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="$selectedReport/@trend"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="reportUrl" select="concat('cocoon:/report.xml?report-name=', $selectedReport/@report-name,
        '&amp;report-type=', $selectedReport/@report-type, '&amp;', $selection, '&amp;trend=', $period,
        '&amp;info=', $selectedReport/@info, '&amp;columns=', $selectedReport/@columns, '&amp;limit=', $selectedReport/@limit)"/>
    <xsl:variable name="choices">
      <p class="groups">
        <xsl:for-each select="group">
          <a href="page.html?group={@name}&amp;{$selection}"><xsl:value-of select="@title"/></a>
          <xsl:text> | </xsl:text>
        </xsl:for-each>
      </p>
      <p class="reports">
        <xsl:for-each select="$selectedGroup/report">
          <a href="page.html?report={@name}&amp;{$selection}"><xsl:value-of select="@title"/></a>
          <xsl:text> | </xsl:text>
        </xsl:for-each>
      </p>
      <xsl:if test="$selectedReport/@trend">
        <p class="periods">
          <xsl:call-template name="periods">
            <xsl:with-param name="selection" select="$selection"/>
          </xsl:call-template>
        </p>
      </xsl:if>
    </xsl:variable>
    <h1><xsl:value-of select="ui:get('title')"/>: <xsl:value-of select="@title"/></h1>
    <xsl:if test="$error != ''">
      <p class="error"><strong><xsl:value-of select="$error"/></strong></p>
    </xsl:if>
    <p class="pages">
      <xsl:for-each select="document('pages/pages.xml')/pages/page">
        <a href="page.html?page={@number}&amp;{$selection}"><xsl:value-of select="@title"/></a>
        <xsl:text> | </xsl:text>
      </xsl:for-each>
      <a href="about.html"><xsl:value-of select="ui:get('about')"/></a>
    </p>
    <table>
      <tr>
        <td valign="top">
          <xsl:apply-templates select="document(concat('cocoon:/tree.xml?', $selection))/tree"/>
        </td>
        <td valign="top">
          <xsl:apply-templates select="document(concat('cocoon:/path.xml?', $selection))/tree" mode="path"/>
          <xsl:copy-of select="$choices"/>
          <xsl:apply-templates select="document($reportUrl)/*"/>
        </td>
      </tr>
    </table>
  </xsl:template>

  <!-- the periods of TimePeriodFactory, each a link -->
  <xsl:template name="periods">
    <xsl:param name="selection"/>
    <xsl:param name="list" select="'day week month halfyear alltime '"/>
    <xsl:if test="$list != ''">
      <xsl:variable name="period" select="substring-before($list, ' ')"/>
      <a href="page.html?trend={$period}&amp;{$selection}"><xsl:value-of select="ui:get(concat('period-', $period))"/></a>
      <xsl:text> | </xsl:text>
      <xsl:call-template name="periods">
        <xsl:with-param name="selection" select="$selection"/>
        <xsl:with-param name="list" select="substring-after($list, ' ')"/>
      </xsl:call-template>
    </xsl:if>
  </xsl:template>

  <!-- the domain tree: a node opens or closes, a click selects -->
  <xsl:template match="tree">
    <ul class="tree"><xsl:apply-templates select="tree-node | tree-leaf"/></ul>
  </xsl:template>

  <xsl:template match="tree-node">
    <xsl:variable name="ids" select="concat('cdid=', substring-before(@info, '-'), '&amp;id=', substring-after(@info, '-'))"/>
    <li>
      <a href="page.html?{$ids}&amp;collapse={@collapsed = 'false'}">
        <xsl:choose>
          <xsl:when test="@collapsed = 'true'">[+]</xsl:when>
          <xsl:otherwise>[-]</xsl:otherwise>
        </xsl:choose>
      </a>
      <xsl:text> </xsl:text>
      <xsl:call-template name="tree-label">
        <xsl:with-param name="ids" select="$ids"/>
      </xsl:call-template>
      <xsl:if test="tree-node | tree-leaf">
        <ul><xsl:apply-templates select="tree-node | tree-leaf"/></ul>
      </xsl:if>
    </li>
  </xsl:template>

  <xsl:template match="tree-leaf">
    <xsl:variable name="cdid" select="substring-before(@info, '-')"/>
    <xsl:variable name="id" select="substring-before(substring-after(@info, '-'), '-')"/>
    <li>
      <xsl:call-template name="tree-label">
        <xsl:with-param name="ids" select="concat('cdid=', $cdid, '&amp;id=', $id)"/>
      </xsl:call-template>
    </li>
  </xsl:template>

  <xsl:template name="tree-label">
    <xsl:param name="ids"/>
    <a href="page.html?{$ids}">
      <xsl:choose>
        <xsl:when test="@selected = 'true'"><strong><xsl:value-of select="@label"/></strong></xsl:when>
        <xsl:otherwise><xsl:value-of select="@label"/></xsl:otherwise>
      </xsl:choose>
    </a>
  </xsl:template>

  <!-- the path from the root to the selection, with the selection's host count -->
  <xsl:template match="tree" mode="path">
    <p class="path">
      <xsl:for-each select="descendant::tree-node | descendant::tree-leaf">
        <a href="page.html?cdid={substring-before(@info, '-')}&amp;id={substring-after(@info, '-')}"><xsl:value-of select="@label"/></a>
        <xsl:choose>
          <xsl:when test="self::tree-leaf"> (<xsl:value-of select="ui:get('hosts', string(.))"/>)</xsl:when>
          <xsl:otherwise> / </xsl:otherwise>
        </xsl:choose>
      </xsl:for-each>
    </p>
  </xsl:template>

  <!-- tables: a link cell is an anchor the plugins' templates wrote, other markup they wrote, or a bare address -->
  <xsl:template match="table">
    <h2><xsl:value-of select="@title"/></h2>
    <p><small><xsl:value-of select="@date"/></small></p>
    <table border="1" cellspacing="0" cellpadding="3">
      <tr><xsl:apply-templates select="table-header/table-cell" mode="header"/></tr>
      <xsl:for-each select="table-data">
        <tr>
          <xsl:if test="@summary = 'true'"><xsl:attribute name="style">font-weight: bold</xsl:attribute></xsl:if>
          <xsl:apply-templates select="table-cell"/>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>

  <xsl:template match="table-cell" mode="header">
    <th>
      <xsl:call-template name="cell"/>
      <xsl:if test="@sort = 'asc'"> &#x25B2;</xsl:if>
      <xsl:if test="@sort = 'desc'"> &#x25BC;</xsl:if>
    </th>
  </xsl:template>

  <xsl:template match="table-cell">
    <td>
      <xsl:if test="@type = 'number'"><xsl:attribute name="align">right</xsl:attribute></xsl:if>
      <xsl:call-template name="cell"/>
    </td>
  </xsl:template>

  <xsl:template name="cell">
    <xsl:choose>
      <xsl:when test="@type = 'link' and contains(., '&lt;a ')">
        <a href="{substring-before(substring-after(., 'href=&quot;'), '&quot;')}">
          <xsl:value-of select="substring-before(substring-after(substring-after(., '&lt;a '), '&gt;'), '&lt;/a&gt;')"/>
        </a>
      </xsl:when>
      <xsl:when test="@type = 'link' and contains(., '&lt;')">
        <xsl:call-template name="markup"><xsl:with-param name="text" select="string(.)"/></xsl:call-template>
      </xsl:when>
      <xsl:when test="@type = 'link' and string(.) != ''">
        <a href="{.}"><xsl:value-of select="ui:get('find')"/></a>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- the markup a plugin wrote in a link cell that is no address (the hotfixes' products and
       names): its line breaks and bold text -->
  <xsl:template name="markup">
    <xsl:param name="text"/>
    <xsl:choose>
      <xsl:when test="contains($text, '&lt;br&gt;')">
        <xsl:call-template name="markup"><xsl:with-param name="text" select="substring-before($text, '&lt;br&gt;')"/></xsl:call-template>
        <br/>
        <xsl:call-template name="markup"><xsl:with-param name="text" select="substring-after($text, '&lt;br&gt;')"/></xsl:call-template>
      </xsl:when>
      <xsl:when test="contains($text, '&lt;b&gt;')">
        <xsl:value-of select="substring-before($text, '&lt;b&gt;')"/>
        <b><xsl:value-of select="substring-before(substring-after($text, '&lt;b&gt;'), '&lt;/b&gt;')"/></b>
        <xsl:value-of select="substring-after($text, '&lt;/b&gt;')"/>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$text"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- charts as inline SVG: a pie of the first layer, bars or lines of every layer -->
  <xsl:variable name="width" select="480"/>
  <xsl:variable name="height" select="240"/>
  <xsl:variable name="pi" select="3.141592653589793"/>

  <xsl:template match="chart">
    <h2><xsl:value-of select="@title"/></h2>
    <p><small><xsl:value-of select="@date"/></small></p>
    <xsl:choose>
      <xsl:when test="not(chart-layer)"><p><xsl:value-of select="ui:get('noData')"/></p></xsl:when>
      <xsl:when test="@type = 'pie'"><xsl:apply-templates select="chart-layer[1]" mode="pie"/></xsl:when>
      <xsl:otherwise><xsl:apply-templates select="." mode="axes"/></xsl:otherwise>
    </xsl:choose>
    <table>
      <xsl:for-each select="chart-header/chart-label">
        <xsl:variable name="n" select="position()"/>
        <tr>
          <td style="background: {ui:getColor($n)}">&#160;&#160;&#160;</td>
          <td><xsl:value-of select="."/></td>
          <xsl:for-each select="../../chart-layer">
            <td align="right"><xsl:value-of select="chart-item[$n]"/></td>
          </xsl:for-each>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>

  <xsl:template match="chart-layer" mode="pie">
    <xsl:variable name="total" select="sum(chart-item)"/>
    <svg xmlns="http://www.w3.org/2000/svg" width="{$height}" height="{$height}" viewBox="-1 -1 2 2">
      <xsl:for-each select="chart-item[. &gt; 0]">
        <xsl:variable name="from" select="sum(preceding-sibling::chart-item) div $total * 2 * $pi"/>
        <xsl:variable name="to" select="($from div (2 * $pi) + . div $total) * 2 * $pi"/>
        <xsl:variable name="n" select="count(preceding-sibling::chart-item) + 1"/>
        <xsl:choose>
          <xsl:when test=". = $total">
            <circle r="0.95" fill="{ui:getColor($n)}" stroke="{ui:getDarkColor($n)}" stroke-width="0.01"/>
          </xsl:when>
          <xsl:otherwise>
            <path fill="{ui:getColor($n)}" stroke="{ui:getDarkColor($n)}" stroke-width="0.01"
                d="M0,0 L{format-number(0.95 * math:cos($from), '0.####')},{format-number(0.95 * math:sin($from), '0.####')} A0.95,0.95 0 {number(. div $total &gt; 0.5)},1 {format-number(0.95 * math:cos($to), '0.####')},{format-number(0.95 * math:sin($to), '0.####')} Z"/>
          </xsl:otherwise>
        </xsl:choose>
      </xsl:for-each>
    </svg>
  </xsl:template>

  <xsl:template match="chart" mode="axes">
    <xsl:variable name="max">
      <xsl:for-each select="chart-layer/chart-item">
        <xsl:sort select="." data-type="number" order="descending"/>
        <xsl:if test="position() = 1"><xsl:value-of select="."/></xsl:if>
      </xsl:for-each>
    </xsl:variable>
    <xsl:variable name="top">
      <xsl:choose>
        <xsl:when test="$max &gt; 0"><xsl:value-of select="$max"/></xsl:when>
        <xsl:otherwise>1</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="count" select="count(chart-header/chart-label)"/>
    <xsl:variable name="layers" select="count(chart-layer)"/>
    <xsl:variable name="step" select="($width - 40) div $count"/>
    <svg xmlns="http://www.w3.org/2000/svg" width="{$width}" height="{$height + 20}">
      <line x1="30" y1="10" x2="30" y2="{$height}" stroke="black"/>
      <line x1="30" y1="{$height}" x2="{$width}" y2="{$height}" stroke="black"/>
      <text x="0" y="20" font-size="10"><xsl:value-of select="$max"/></text>
      <text x="20" y="{$height}" font-size="10">0</text>
      <xsl:for-each select="chart-layer">
        <xsl:variable name="layer" select="position()"/>
        <xsl:variable name="colour">
          <xsl:choose>
            <xsl:when test="../@type = 'bar'"><xsl:value-of select="ui:getBarColor($layer, $layers)"/></xsl:when>
            <xsl:otherwise><xsl:value-of select="ui:getColor($layer)"/></xsl:otherwise>
          </xsl:choose>
        </xsl:variable>
        <xsl:choose>
          <xsl:when test="../@type = 'bar'">
            <xsl:for-each select="chart-item">
              <xsl:variable name="h" select=". div $top * ($height - 10)"/>
              <rect x="{30 + (position() - 1) * $step + ($layer - 1) * $step div ($layers + 1) + 4}" y="{$height - $h}"
                  width="{$step div ($layers + 1)}" height="{$h}" fill="{$colour}" stroke="{ui:getDarkColor($layer)}"/>
            </xsl:for-each>
          </xsl:when>
          <xsl:otherwise>
            <polyline fill="none" stroke="{$colour}" stroke-width="2">
              <xsl:attribute name="points">
                <xsl:for-each select="chart-item">
                  <xsl:value-of select="concat(30 + (position() - 0.5) * $step, ',', $height - . div $top * ($height - 10), ' ')"/>
                </xsl:for-each>
              </xsl:attribute>
            </polyline>
          </xsl:otherwise>
        </xsl:choose>
      </xsl:for-each>
      <xsl:for-each select="chart-header/chart-label">
        <text x="{30 + (position() - 0.5) * $step}" y="{$height + 15}" font-size="10" text-anchor="middle"><xsl:value-of select="."/></text>
      </xsl:for-each>
    </svg>
    <xsl:if test="chart-layer/@label">
      <p>
        <xsl:for-each select="chart-layer">
          <span style="color: {ui:getBarColor(position(), last())}">&#x25A0; </span>
          <xsl:value-of select="@label"/>
          <xsl:text> </xsl:text>
        </xsl:for-each>
      </p>
    </xsl:if>
  </xsl:template>

  <!-- about and version -->
  <xsl:template match="about">
    <h1><xsl:value-of select="ui:get('about')"/></h1>
    <p><small><xsl:value-of select="@date"/></small></p>
    <ul><xsl:apply-templates select="about-node | about-leaf"/></ul>
    <p><a href="version.html"><xsl:value-of select="ui:get('version')"/></a> | <a href="page.html"><xsl:value-of select="ui:get('start')"/></a></p>
  </xsl:template>

  <xsl:template match="about-node">
    <li><xsl:value-of select="ui:get(concat('about-', @name))"/><ul><xsl:apply-templates select="about-node | about-leaf"/></ul></li>
  </xsl:template>

  <xsl:template match="about-leaf">
    <li><xsl:value-of select="ui:get(concat('about-', @name))"/>: <xsl:value-of select="."/></li>
  </xsl:template>

  <xsl:template match="version">
    <h1><xsl:value-of select="ui:get('version')"/></h1>
    <p><xsl:value-of select="concat(version-major, '.', version-minor, '.', version-servicepack, '.', version-build)"/></p>
  </xsl:template>

  <!-- the error page -->
  <xsl:template match="error">
    <h1><xsl:value-of select="@title"/></h1>
    <p><small><xsl:value-of select="@date"/></small></p>
    <dl>
      <xsl:for-each select="error-item">
        <dt><xsl:value-of select="@name"/></dt>
        <dd><xsl:value-of select="."/></dd>
      </xsl:for-each>
    </dl>
    <p><a href="page.html"><xsl:value-of select="ui:get('start')"/></a></p>
  </xsl:template>
</xsl:stylesheet>
