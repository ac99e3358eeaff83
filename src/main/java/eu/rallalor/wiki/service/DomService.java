package eu.rallalor.wiki.service;

import com.atlassian.activeobjects.tx.Transactional;

import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.ao.WikiEntryObj;
import eu.rallalor.wiki.json.WikiEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Это интерфейс для сервиса, необходимого для создания дерева вики
 */
@Transactional
public interface DomService {

    String getName();

    /**
     * Строит дерево вики проекта, начиная с корневого элемента
     * @param projectWiki - проектная вики
     * @param issueKey - ключ выделяемого элемента дерева
     * @param addIssueKey - признак добавления ключа к названию элемента
     * @return - корневой элемент построенного дерева
     */
    WikiEntry buildTreeStructure(ProjectWikiObj projectWiki, String issueKey, Boolean addIssueKey);

    /**
     * Метод для получения списка ключей элементов дерева, связанных с заданным элементом
     * @param entryEntity  - элемент вики
     * @return - список ключей элементов
     */
    List<String> getRelevantTreePartsKeyList(WikiEntryObj entryEntity);

    WikiEntry buildEditTreeStructure(ProjectWikiObj projectWiki, String issueKey, String refIssue);

    WikiEntry getTreeFromObject(ProjectWikiObj projectWiki);

    WikiEntry buildFilteredTreeStructure(ProjectWikiObj projectWiki, String issueKey, Boolean addIssueKey, String components, String versions);

    /**
     * Takes the same arguments as buildTreeStructure. Children are fetched separately through
     * getLazyTreeStructureChildNode by parent key.
     */
    WikiEntry buildLazyTreeStructure(ProjectWikiObj projectWiki, String issueKey, Boolean addIssueKey);

    ArrayList<WikiEntry> getLazyTreeStructureChildNode(String parentKey, Boolean addIssueKey);
}
