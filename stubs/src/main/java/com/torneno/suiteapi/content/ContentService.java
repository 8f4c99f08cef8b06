// Stand-in for the host platform's content service: the rules of host data, in memory from first use, current versions only.
package com.torneno.suiteapi.content;

import com.google.gson.JsonElement;
import com.torneno.host.HostData;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentService {
  private Map<String, Content> rules;

  private synchronized Map<String, Content> rules() {
    if (rules == null) {
      rules = new ConcurrentHashMap<>();
      HostData.list("rules", Content[].class).forEach(rule -> rules.put(rule.getUuid(), rule));
    }
    return rules;
  }

  /** The id of the folder of this uuid, null when host data has none. */
  public Long getIdByUuid(String uuid) {
    JsonElement id = HostData.read().getAsJsonObject("folders").get(uuid);
    return id == null ? null : id.getAsLong();
  }

  /** Copies of the children that the filter keeps, by ascending id. */
  public ResultPage getAllChildrenPaging(Long parentId, ContentFilter filter, int searchFlags, int startIndex,
      int batchSize, Integer sortColumn, Integer sortOrder) {
    return new ResultPage(rules().values().stream()
        .filter(rule -> parentId.equals(rule.getParentId()) && filter.matches(rule))
        .sorted(Comparator.comparing(Content::getId))
        .skip(startIndex)
        .limit(batchSize)
        .map(Content::copy)
        .toArray(Content[]::new));
  }

  public Content getVersion(String uuid, Integer version) throws InvalidContentException, InvalidVersionException {
    Content rule = rules().get(uuid);
    if (rule == null) {
      throw new InvalidContentException();
    }
    if (!ContentConstants.VERSION_CURRENT.equals(version)) {
      throw new InvalidVersionException();
    }
    return rule.copy();
  }

  /** Stores a copy of the content as its new current version. */
  public void createVersion(Content content) throws InvalidContentException {
    if (rules().replace(content.getUuid(), content.copy()) == null) {
      throw new InvalidContentException();
    }
  }
}
