/*
 * Fetches departure lines for a list of IDs and the raw response text, raising failures as
 * ServiceException.
 */
package com.alnoto.aroeffis.service;

import com.alnoto.aroeffis.entity.Line;

import java.util.ArrayList;
import java.util.List;

public interface IRestService {
    ArrayList<Line> getRealTimeData(List<String> realTimeId) throws ServiceException;

    String downloadRealTimeData(String url) throws ServiceException;
}
