<?xml version="1.0" encoding="utf-8"?>
<!-- KML to GPX 1.1: points become waypoints, lines become tracks with one segment. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" indent="yes" encoding="UTF-8"/>
    <xsl:template match="/">
        <gpx xmlns="http://www.topografix.com/GPX/1/1" version="1.1" creator="MAPin">
            <xsl:for-each select="//*[local-name()='Placemark'][*[local-name()='Point']]">
                <xsl:variable name="c" select="concat(normalize-space(*[local-name()='Point']/*[local-name()='coordinates']), ',')"/>
                <wpt lat="{substring-before(substring-after($c, ','), ',')}" lon="{substring-before($c, ',')}">
                    <name><xsl:value-of select="*[local-name()='name']"/></name>
                    <desc><xsl:value-of select="*[local-name()='description']"/></desc>
                </wpt>
            </xsl:for-each>
            <xsl:for-each select="//*[local-name()='Placemark'][*[local-name()='LineString']]">
                <trk>
                    <name><xsl:value-of select="*[local-name()='name']"/></name>
                    <trkseg>
                        <xsl:call-template name="points">
                            <xsl:with-param name="list" select="concat(normalize-space(*[local-name()='LineString']/*[local-name()='coordinates']), ' ')"/>
                        </xsl:call-template>
                    </trkseg>
                </trk>
            </xsl:for-each>
        </gpx>
    </xsl:template>
    <xsl:template name="points">
        <xsl:param name="list"/>
        <xsl:if test="contains($list, ' ')">
            <xsl:variable name="p" select="concat(substring-before($list, ' '), ',')"/>
            <trkpt xmlns="http://www.topografix.com/GPX/1/1" lon="{substring-before($p, ',')}"
                   lat="{substring-before(substring-after($p, ','), ',')}"/>
            <xsl:call-template name="points">
                <xsl:with-param name="list" select="substring-after($list, ' ')"/>
            </xsl:call-template>
        </xsl:if>
    </xsl:template>
</xsl:stylesheet>
