<?xml version="1.0" encoding="utf-8"?>
<!-- GPX 1.0/1.1 to KML 2.2: waypoints become points, routes and track segments become lines. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:kml="http://www.opengis.net/kml/2.2" exclude-result-prefixes="xsl kml">
    <xsl:output method="xml" indent="yes" encoding="UTF-8"/>
    <xsl:template match="/">
        <kml xmlns="http://www.opengis.net/kml/2.2">
            <Document>
                <name><xsl:value-of select="/*/*[local-name()='metadata']/*[local-name()='name'] | /*/*[local-name()='name']"/></name>
                <xsl:apply-templates select="/*/*[local-name()='wpt']"/>
                <xsl:apply-templates select="/*/*[local-name()='rte']"/>
                <xsl:apply-templates select="/*/*[local-name()='trk']/*[local-name()='trkseg']"/>
            </Document>
        </kml>
    </xsl:template>
    <xsl:template match="*[local-name()='wpt']">
        <Placemark xmlns="http://www.opengis.net/kml/2.2">
            <name><xsl:value-of select="*[local-name()='name']"/></name>
            <description><xsl:value-of select="*[local-name()='desc']"/></description>
            <Point><coordinates><xsl:value-of select="concat(@lon, ',', @lat, ',', number(concat('0', *[local-name()='ele'])))"/></coordinates></Point>
        </Placemark>
    </xsl:template>
    <xsl:template match="*[local-name()='rte'] | *[local-name()='trkseg']">
        <Placemark xmlns="http://www.opengis.net/kml/2.2">
            <name><xsl:value-of select="*[local-name()='name'] | ../*[local-name()='name']"/></name>
            <LineString><coordinates>
                <xsl:for-each select="*[local-name()='rtept' or local-name()='trkpt']">
                    <xsl:value-of select="concat(@lon, ',', @lat, ' ')"/>
                </xsl:for-each>
            </coordinates></LineString>
        </Placemark>
    </xsl:template>
</xsl:stylesheet>
